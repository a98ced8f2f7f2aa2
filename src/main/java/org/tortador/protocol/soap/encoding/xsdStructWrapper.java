/*
 * An xsdStruct whose Java class and SOAP type name are set at runtime instead of by a subclass.
 */
package org.tortador.protocol.soap.encoding;

import org.tortador.protocol.soap.EncodingWrapperInterface;

public class xsdStructWrapper extends xsdStruct implements EncodingWrapperInterface {
    
    /**
     * getType returns null until set or setType is called, so an instance must be configured
     * before any xsdStruct method runs.
     */
    private Class type = null;
    private String soapType = "?";
    
    public void set(Class type, String soapType) {
        setType(type);
        setSoapType(soapType);
    }
    
    public void setType(Class type) {
        this.type = type;
    }
    
    public void setSoapType(String soapType) {
        this.soapType = soapType;
    }
    
    public Class getType() {
        return this.type;
    }
    
    public String getSoapType() {
        return this.soapType;
    }
    
}
