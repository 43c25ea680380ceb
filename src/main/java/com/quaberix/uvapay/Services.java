/*
 * Holds one service entry as strings: id, image, status, name, URL and parent menu, each stored
 * unchanged by its setter. Getters exist for status, name and URL.
 */
package com.quaberix.uvapay;

public class Services {

    private String id, serivceimage, serivcestatus, servicename, serviceurl, parent_menu;

    public void setId(String id) { this.id = id; }

    public void setSerivceimage(String serivceimage) { this.serivceimage = serivceimage; }

    public String getSerivcestatus() { return serivcestatus; }
    public void setSerivcestatus(String serivcestatus) { this.serivcestatus = serivcestatus; }

    public String getServicename() { return servicename; }
    public void setServicename(String servicename) { this.servicename = servicename; }

    public String getServiceurl() { return serviceurl; }
    public void setServiceurl(String serviceurl) { this.serviceurl = serviceurl; }

    public void setParent_menu(String parent_menu) { this.parent_menu = parent_menu; }
}
