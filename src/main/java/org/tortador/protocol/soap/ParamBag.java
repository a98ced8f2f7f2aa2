/*
 * Holds an ordered list of Parameters, either decoded from response entries or given as Java
 * values for a request, and encodes the request ones into a body. Entries added to one bag share
 * an id map, so an href can point to a parameter decoded earlier. When a reference points to a
 * parameter still being built, the RingException it raises becomes an Edge, which is handed to the
 * encoding of the referring parameter after the parse.
 */
package org.tortador.protocol.soap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.tortador.protocol.soap.util.ObjectMap;

public class ParamBag {

  /**
   * Counter record with a count, an id, a prefix starting as '#', a first entry and a gen flag;
   * the no-argument form starts the count at one.
   */
  public static class ObjectCount {

    public int count;
    public String id;
    public String prefix;
    public Entry firstEntry;
    public boolean gen;

    public ObjectCount() {
      this(1, null);
    }

    public ObjectCount(int count) {
      this(count, null);
    }

    public ObjectCount(int count, String origID) {
      this.count = count;
      this.id = origID;
      gen = false;
      prefix = "#";
    }
  }

  /**
   * One reference in the object graph: from the referring parameter, to its target, through the
   * named field.
   */
  public static class Edge {

    public Parameter from;
    public Parameter to;
    public String field;

    public Edge(Parameter from, Parameter to, String field) {
      this.from = from;
      this.to = to;
      this.field = field;
    }
  }
  private List parameters;
  /**
   * Maps '#' plus an id attribute to its Parameter, and is shared by every addEntry call on this
   * bag.
   */
  private HashMap idMap;
  private ObjectMap objMap;

  public ParamBag() {
    parameters = new ArrayList();
    idMap = new HashMap();
    objMap = new ObjectMap();
  }

  public void addEntry(Entry entry) throws SoapException {
    addEntry(entry, null);
  }

  public void addEntry(Entry entry, Class cls) throws SoapException {
    List edges = new ArrayList();
    Parameter newPara = null;
    try {
      // The edges list goes into the whole nested parse, so encodings may add edges to it as well.
      newPara = new Parameter(entry, cls, idMap, edges, null);
      parameters.add(newPara);
    } catch (RingException re) {
      // The Parameter constructor threw, so nothing is added to the list and newPara is still null
      // here.
      edges.add(new Edge(newPara, re.to(), re.field()));
    } catch (SoapException soape) {
      throw soape;
    } catch (Exception e) {
    }
    setGraphEdges(edges);
  }

  public void setGraphEdges(List edges) {
    SoapConfig soapConfig = SoapConfig.getInstance();

    int size = edges.size();
    for (int i = 0; i < size; i++) {
      Parameter from = ((Edge) edges.get(i)).from;
      Parameter to = ((Edge) edges.get(i)).to;
      String field = ((Edge) edges.get(i)).field;
      // Each edge goes to the encoding of its from parameter; a failure for one edge is ignored
      // and the remaining edges still run.
      try {
        AbstractEncoding enc = soapConfig.getEncInstance(from.getEncClassName());
        enc.setEdges(from, to, field);
      } catch (Exception e) {
      }
    }
  }

  public void addObject(String name, Object value, Class type) throws SoapException {
    Parameter para = new Parameter(name, value, type);
    parameters.add(para);
  }

  public int size() {
    return parameters.size();
  }

  public Parameter getParameter(int index) {
    return (Parameter) parameters.get(index);
  }

  public String getName(int index) {
    Parameter para = (Parameter) parameters.get(index);
    if (para != null) {
      return para.getName();
    }
    return null;
  }

  public Class getType(int index) {
    Parameter para = (Parameter) parameters.get(index);
    if (para != null) {
      return para.getType();
    }
    return null;
  }

  public Object get(int index) {
    Parameter para = (Parameter) parameters.get(index);
    if (para != null) {
      return para.getValue();
    }
    return null;
  }

  public Object getValue(int index) {
    return get(index);
  }

  /**
   * Encodes every parameter, in order, under the body's first child; nothing happens when the body
   * has no child. A parameter that can't be encoded fails the whole body.
   */
  public void setChildren(Body body) throws SoapException {
    SoapConfig soapConfig = SoapConfig.getInstance();
    Entry entry = body.getRootChild();
    if (entry == null) {
      return;
    }
    String schemaInstance = soapConfig.getSchemaInstance(body.getNamespaces());

    int size = parameters.size();

    try {
      for (int i = 0; i < size; i++) {
        Parameter para = (Parameter) parameters.get(i);
        soapConfig.getEncEntry(entry, para.getName(), para.getValue(), para.getType(),
            objMap, null, schemaInstance);
      }
    } catch (SoapException e) {
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
      throw new SoapException(e.toString());
    }
  }

  public String toString() {
    return "";
  }
}
