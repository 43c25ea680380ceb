/*
 * Maps the Opts XML element with Simple XML: each of the eleven public String fields is bound to
 * the attribute of the same name, such as fCount, pidVer or timeout. Values stay as text, so
 * counts and the timeout are not parsed as numbers.
 */
package com.quaberix.uvapay.aeps;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Opts")
public class Opts {

    @Attribute(name = "fCount")
    public String fCount;

    @Attribute(name = "fType")
    public String fType;

    @Attribute(name = "iCount")
    public String iCount;

    @Attribute(name = "iType")
    public String iType;

    @Attribute(name = "pCount")
    public String pCount;

    @Attribute(name = "pType")
    public String pType;

    @Attribute(name = "format")
    public String format;

    @Attribute(name = "pidVer")
    public String pidVer;

    @Attribute(name = "timeout")
    public String timeout;

    @Attribute(name = "posh")
    public String posh;

    @Attribute(name = "env")
    public String env;
}
