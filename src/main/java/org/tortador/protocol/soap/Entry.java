package org.tortador.protocol.soap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.tortador.protocol.soap.util.Util;

/**
 * Node of a SOAP XML tree: name, attributes, locally declared namespaces, and either a text value
 * or children. hasValue selects which is written; adding or setting children clears it.
 */
public class Entry {

  private Entry       parent;
  private String      name;
  private HashMap     attr;
  private HashMap     namespaces;
  protected boolean   hasValue;
  private String      value;
  private List        children;
  
  public Entry(Entry parent, String name) {
    this(parent, name, null);
  }
  
  public Entry(Entry parent, String name, HashMap attr) {
    this(parent, name, attr, "");
  }
  
  /**
   * A new entry starts with an empty value and hasValue true, so it renders as a self-closing tag.
   * A non-null parent adopts it at once.
   */
  public Entry(Entry parent, String name, HashMap attr, String value) {
    namespaces = new HashMap();
    
    this.parent = parent;
    this.name   = name;
    this.attr   = attr;
    this.value  = value;
    hasValue    = true;
    if (parent != null) parent.addChild(this);
  }
  
  /**
   * Needs an envelope reachable through the parents. Namespaces declared from this entry up to,
   * but excluding, the body's root child are copied so the copy keeps the bindings its type
   * attributes use; a prefix keeps the binding of the nearest entry that declares it.
   */
  public Entry copy(Entry parent, String name) {
    Entry ret = new Entry(parent, name);
    Entry root = getEnvelope().getBody().getRootChild();

    Entry curEntry = this;
    while (curEntry != null) {
      if (curEntry == root) break;
      HashMap farther = new HashMap(curEntry.getEntryNamespaces());
      farther.keySet().removeAll(ret.getEntryNamespaces().keySet());
      ret.setEntryNamespaces(farther);
      curEntry = curEntry.getParent();
    }
    
    // Found by local name, so a prefixed key such as xsi:type or SOAP-ENC:arrayType is copied
    // whole.
    String type = getFullAttribute("type");
    if (type != null) {
      ret.setAttribute(type, getAttribute(type));
    }
    
    type = getFullAttribute("arrayType");
    if (type != null) {
      ret.setAttribute(type, getAttribute(type));
    }
    
    // The children list is shared, not duplicated, and the children keep this entry as their
    // parent.
    ret.setChildren(children);
    // Value state is set after setChildren, which clears hasValue.
    if (hasValue()) {
      ret.setValue(value);
    } else {
      ret.noValue();
    }

   return ret;
  }
  
  /**
   * Leaves an empty container: no value, no children, no type or arrayType attribute, no local
   * namespace declarations. Other attributes remain.
   */
  public void clear() {
    noValue();
    children = null;
    String type = getFullAttribute("type");
    if (type != null) removeAttribute(type);
    
    type = getFullAttribute("arrayType");
    if (type != null) removeAttribute(type);
    
    // iterate over a copy, removeNamespace() modifies the map
    Iterator it = new HashMap(namespaces).entrySet().iterator();
    while (it.hasNext()) {
      removeNamespace((String)((Map.Entry)it.next()).getKey());
    }
  }

  /**
   * Returns the parent entry
   * @return the parent entry
   */
  public Entry getParent() { return parent; }
  protected void setParent(Entry parent) { this.parent = parent; }
  
  /**
   * Searches the ENVELOPE entry from the current level to the root of entries.
   * @return the found ENVELOPE entry.
   * @see <code>Entry.setParent()</code>
   */
  public Envelope getEnvelope() { return parent.getEnvelope(); }

  /*
   * Falls back to SOAP-ENV when no envelope is available.
   * @return The soap nsPrefix prefix in use by the SOAP message. 
   */
  public String getSoapEnvNS() {
    // Subclasses such as Body return their own envelope, which may be null.
    Envelope pEnv = getEnvelope();
    if (pEnv == null) return Const.SOAP_ENV;
    return pEnv.getSoapEnvNS();
  }

  /*
   * Falls back to SOAP-ENV: when no envelope is available.
   * @return The soap nsPrefix prefix in use by the SOAP message, followed by ':'. 
   */
  public String getSoapEnvNSPrefix() {
    Envelope pEnv = getEnvelope();
    if (pEnv == null) return Const.SOAP_ENV + ":";
    return pEnv.getSoapEnvNSPrefix();
  }
  
  /**
   * Returns the name of the current entry.
   * @return The name of the current entry
   */
  public String getName() { return name; }
  
  /**
   * Returns the nsPrefix of the current entry.
   * @return The nsPrefix of the current entry
   */
  public String getPrefix() { return Util.getPrefix(getName()); }
  
  /**
   * Returns the local part of current entry.
   * @return The local part of current entry
   */
  public String getLocal() { return Util.getLocal(getName()); }

  public boolean hasRoot() {
    String rootKey = getFullAttribute("root");
    return (rootKey != null);
  }
  
  /**
   * A root attribute under any prefix decides; otherwise defaultRoot, which getRootChild passes as
   * true only for the first child.
   */
  public boolean isRoot(boolean defaultRoot) {
    String root = getFullAttribute("root");
    if (root != null) {
      return Util.boolStr(getAttribute(root));
    } else {
      return defaultRoot;
    }
  }
  
  /*
   * Returns the id'ified href (prenfixed with '#')
   */
  public String getId() { 
    // The '#' prefix lets the result be compared directly with an href value.
    if (attr == null || attr.get("id") == null) { return null; }
    return "#"+attr.get("id"); 
  }
  public boolean isId() { return (getId() != null); }

  /*
   * Returns the entry to reference with the href
   * @param href The id to find
   * @return The entry for this element
   */
  public Entry getHref(String href) {
    // Climbs to the topmost entry and searches the whole tree from there, so an href may point
    // anywhere in the message.
    if (href == null) return null;
 
    if (parent != null) return parent.getHref(href);
    return getHrefEntry(href);
  }
  public Entry getHrefEntry(String href) {
    if (href == null) return null;
    
    if (href.equals(getId())) return this;
  
    if (children == null) { return null; }
    int cnt = children.size();
    
    Entry child;
    
    // Direct children are checked before any deeper level, so a shallow match wins over a nested
    // one with the same id.
    for (int i=0; i<cnt; i++) {
      child = (Entry)children.get(i);
      if (href.equals(child.getId())) return child;
    }
    
    for (int i=0; i<cnt; i++) {
      child = ((Entry)children.get(i)).getHrefEntry(href);
      if (child != null) return child;
    }
    
    return null; 
  }
  
  /**
   * Checks if an entry has it own value.
   * @return <code>true</code> if and only if the entry has it own value.
   * @see <code>setValue()</code>
   * @see <code>getValue()</code>
   * @see <code>noValue()</code>
   */
  public boolean hasValue() { return hasValue; }
  
  /**
   * Sets the entry value.
   * Once this method called, the <code>Entry.hasValue()</code>
   * method return <code>true</code> until
   * <code>noValue()</code> is called or children are set. 
   * @param value The entry value to set.
   * @see <code>hasValue()</code>
   * @see <code>getValue()</code>
   * @see <code>noValue()</code>
   */
  public void setValue(String value) { 
    // Setting a value drops the children; an entry holds one or the other.
    this.value = value;
    hasValue   = true;
    children   = null;
  }
  
  /**
   * Returns the entry value.
   * @return The entry value if exists, <code>null</code> otherwise
   * @see <code>setValue()</code>
   * @see <code>hasValue()</code>
   * @see <code>noValue()</code>
   */
  public String getValue() { 
    return hasValue ? value : null; 
  }

  /**
   * Sets a flag to indicates that the entry has no value.
   * In this situation, <code>getValue()</code> returns <code>null</code>.<br>
   * This method must be called when values are associated to children elements.<br>
   * Once called, <code>getValue()</code> return <code>null</code> and
   * <code>hasValue()</code> return <code>false</code> until <code>setValue()</code> is called.
   * @see <code>setValue()</code>
   * @see <code>getValue()</code>
   * @see <code>hasValue()</code>
   */
  public void noValue() { 
    hasValue = false;
  }
  
  /**
   * Returns the references of all attributes to the entry.
   * @return The references of all attributes to the entry
   */
  public HashMap getAttributes() { return attr; }
  
  /**
   * Returns an attribute value, <code>null</code> otherwise.
   * @param attrName The attribute name
   * @return The attribute value if found, <code>null</code> otherwise
   */
  public String getAttribute(String attrName) { 
    if (attr != null) {
      return (String)attr.get(attrName);
    }
    return null;
  }
  
  /**
   * Matches the part after the first colon and returns the full key, e.g. "type" finds "xsi:type".
   * With several matches, HashMap iteration order decides which key comes back.
   */
  public String getFullAttribute(String name) { 
    if (attr == null) return null;
    
    Iterator it = attr.entrySet().iterator();
    Map.Entry me;
    int i;
    String cur;
    while (it.hasNext()) {
      me = (Map.Entry)it.next();
      cur = (String)me.getKey();
      if ((i = cur.indexOf(":")) > -1) {
        cur = cur.substring(i+1);
      }
      if (cur.equals(name)) {
        return (String)me.getKey();
      }
    }
    
    return null;
  }

  /**
   * Sets the list of attributes
   * @param attr The attributes list
   */
  public void setAttributes(HashMap attr) { this.attr = attr; }

  /**
   * Sets an attribute name/value pair
   * @param attrName The attribute name
   * @param attrVal The attribute value
   */
  public void setAttribute(String attrName, String attrVal) {
    if (attr == null) attr = new HashMap();
    attr.put(attrName, attrVal);
  }
  
  public void removeAttribute(String attrName) {
    attr.remove(attrName);
  }
  
  public boolean mustUnderstand() {
    String ret    = getAttribute("mustUnderstand");
    if (ret == null) {
      // The unprefixed attribute takes precedence; otherwise a prefixed one such as
      // SOAP-ENV:mustUnderstand is read.
      String mustUnderstand = getAttribute(getFullAttribute("mustUnderstand"));
      return Util.boolStr(mustUnderstand);
    } else { 
      return Util.boolStr(ret); 
    }
  }

  /**
   * Depth-first search returning the first entry, this one included, flagged mustUnderstand.
   */
  public Entry mustUnderstandChild() {
    if (mustUnderstand()) return this;
    
    if (children == null) return null;
    
    Entry ret;
    int cnt = children.size();
    for (int i=0; i<cnt; i++) {
      ret = ((Entry)children.get(i)).mustUnderstandChild(); 
      if (ret != null) return ret;
    }

    return null;
  }

  /**
   * Built from the root down, so a nearer entry overrides an ancestor's binding of the same
   * prefix. A new map is built on every call by walking all ancestors.
   */
  public HashMap getNamespaces() {
    HashMap ret = new HashMap();
    
    if (parent != null) {
      ret.putAll(parent.getNamespaces());
    }
    ret.putAll(namespaces);
    
    return ret;
  }
  
  public String getNamespace(String nsPrefix) {
     return (String)getNamespaces().get(nsPrefix);
  }
  
  /**
   * With several prefixes bound to nsValue, HashMap order picks one. nsValue must not be null.
   */
  public String getNamespacePrefix(String nsValue) {
    HashMap map = getNamespaces();
    String ret = null;
    if (map == null) return null;

    Iterator it = map.entrySet().iterator();
    Map.Entry me;
    while (it.hasNext()) {
      me = (Map.Entry)it.next();
      if (nsValue.equals((String)me.getValue())) {
        ret = (String)me.getKey();
        break;
      }
    }
    
    return ret;
  }

  public void setEntryNamespaces(HashMap namespaces) {
    Iterator it = namespaces.entrySet().iterator();
    Map.Entry me;
    while (it.hasNext()) {
      me = (Map.Entry)it.next();
      addNamespace((String)me.getKey(), (String)me.getValue());
    }
  }

  public HashMap getEntryNamespaces() {
    return namespaces;
  }
 
  /**
   * Each declaration is mirrored as an xmlns attribute so it gets serialized; the empty prefix
   * maps to plain xmlns.
   */
  public void addNamespace(String nsPrefix, String nsValue) {
    namespaces.put(nsPrefix, nsValue);
    if (nsPrefix.equals("")) setAttribute("xmlns", nsValue);
    else setAttribute("xmlns:" + nsPrefix, nsValue);
  }

  /**
   * Adds only prefixes not yet bound here or on an ancestor.
   */
  public void addNamespace(HashMap m) {
    if (m != null) {
      Iterator it = m.entrySet().iterator();
      Map.Entry me;
      while (it.hasNext()) {
        me = (Map.Entry)it.next();
        if (getNamespace((String)me.getKey()) == null) {
          addNamespace((String)me.getKey(), (String)me.getValue());
        }
      }
    }
  }

  public void removeNamespace(String nsPrefix) {
    namespaces.remove(nsPrefix);
    if (nsPrefix.equals("")) attr.remove("xmlns");
    else attr.remove("xmlns:" + nsPrefix);
  }
  
  /**
   * Adds a child to the current entry.
   * Once adding a child to an entry, <code>hasValue()</code> will return
   * <code>false</code> until <code>setValue()</code> is called.
   * @param e the child entry
   * @see <code>setValue()</code>
   */
  public void addChild(Entry e) {
    // Reparents e without removing it from a previous parent's list.
    if (e == null) return;
    
    hasValue = false;
    if (children == null) children = new ArrayList();
    children.add(e);
    e.setParent(this);
  }
  
  /**
   * Sets the children list
   * @param children The children list
   */  
  public void setChildren(List children) {
    // The list is stored as given, so callers holding it see later additions.
    hasValue = false;
    this.children = children;
  }
  
  /**
   * Returns the first child of the entry children
   * @return The first child of the entry children
   */
  public Entry getFirstChild() { 
    if (children == null) return null;
    if (children.size() < 1) return null;
    return (Entry)children.get(0);
  }
  
  /**
   * Gives the first child marked as root in the children list.
   * The first child counts as root unless its root attribute says otherwise.
   * @return The child marked as root, <code>null</code> otherwise
   */
  public Entry getRootChild() {
    if (children == null) return null;
    
    int limit = children.size();
    Entry e;
    
    for (int i=0; i<limit; i++) {
      e  = (Entry)children.get(i);
      // Only the first child defaults to root; a later child needs a root attribute that
      // Util.boolStr reads as true.
      if (e.isRoot((i==0))) return e;
    }
    
    return null;
  }
  
  /**
   * Seek the first child whose name equals the given name.
   * @param pChildName The child name to search
   * @return The child who has the name, <code>null</code> otherwise.
   */
  public Entry getChild(String pChildName) {
    // An entry with a value has no children to search.
    if (hasValue == true) return null;
    if (children == null) return null;
    
    int limit = children.size();   
    Entry curEntry;
    for (int i=0; i<limit; i++) {
      curEntry = (Entry)children.get(i);
      if (curEntry.getName().equals(pChildName)) return curEntry;
    }
    
    return null;
  }
  
  /**
   * Returns the list of children.
   * @return The list of children.
   */
  public List getChildren() { return children; }
  
  /**
   * Checks, when <code>isRoot</code> is set, that the entry's prefix maps to a declared namespace,
   * then checks its children with the same algorithm.
   * @param isRoot Whether the namespace of this entry must be checked
   * @return <code>false</code> if a check fails, <code>true</code> otherwise
   */
  public boolean check(boolean isRoot) {
    // Only an entry checked with isRoot true must have its prefix bound to a namespace in scope.
    if (isRoot) {
      if (getNamespace(getPrefix()) == null) return false;
    }
    
    if (children != null) {
      int limit = children.size();
      for (int i=0; i<limit; ++i) {
        if ((((Entry)children.get(i)).check(false)) == false) return false;
      }
    }
    
    return true;
  }

  /**
   * Each pair becomes a leading space, key and quoted value, both passed through Util.normalize;
   * order follows HashMap iteration.
   */
  public String attrToString() {
    String ret = "";
    if (attr != null) { 
      Map.Entry me;
      Iterator iter = attr.entrySet().iterator();
      while (iter.hasNext()) {
        me = (Map.Entry)iter.next();
        ret += " " + Util.normalize((String)me.getKey()) +
                "=\"" + Util.normalize((String)me.getValue()) + "\"";
      }
    }
    return ret;
  }
  
  public String toString() {
    return toStringBuffer(null).toString();
  }
  
  /**
   * Appends to strbuf, creating one when null, so the whole tree shares one buffer. A valued entry
   * with null or empty text, or a valueless one without children, becomes a self-closing tag.
   */
  StringBuffer toStringBuffer(StringBuffer strbuf) {
    if (strbuf == null) strbuf = new StringBuffer();
    strbuf.append("<" + getName() + attrToString());
    
    if (hasValue == true) {
      if (value == null || value.equals("")) strbuf.append("/>");
      else strbuf.append(">" + Util.normalize(value) + "</" + getName() + ">");

    } else {
      if (children == null || children.size() == 0) {
        strbuf.append("/>");
      } else {
        strbuf.append(">");
        int limit = children.size();
        for (int i=0; i<limit; ++i) {
          ((Entry)children.get(i)).toStringBuffer(strbuf);
        }  
        strbuf.append("</" + getName() + ">");
      }
    }
    
    return strbuf;
  }
}
