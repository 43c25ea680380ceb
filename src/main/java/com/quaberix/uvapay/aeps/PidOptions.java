/*
 * Root PidOptions XML element for Simple XML: a ver attribute and one nested Opts element.
 */
package com.quaberix.uvapay.aeps;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PidOptions")
public class PidOptions {

    @Attribute(name = "ver")
    public String ver;

    @Element(name = "Opts")
    public Opts Opts;
}
