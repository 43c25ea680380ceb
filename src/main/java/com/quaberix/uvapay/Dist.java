/*
 * Holds one record as a plain bean with a Boolean flag and seven strings. Values go in all at once
 * through the full constructor or one by one through setters, and come back unchanged through
 * getters. Nothing is validated, copied or derived.
 */
package com.quaberix.uvapay;

public class Dist {

        /**
         * arw is a boxed Boolean, so it reads as null until set, and unboxing it to a primitive
         * boolean in that state would throw.
         */
        private Boolean arw;
        private String title, ph, stat, bal, id, ret_uniqid, retloginid;

    /**
     * Leaves every field null; callers must fill the fields through the setters before reading
     * them.
     */
    public Dist() {
    }

    public Dist(Boolean arw, String title, String ph, String stat, String bal, String id, String ret_uniqid, String retloginid) {
        this.title = title;
        this.ph = ph;
        this.stat = stat;
        this.bal = bal;
        this.id = id;
        this.arw = arw;
        this.ret_uniqid = ret_uniqid;
        this.retloginid = retloginid;
    }

    public String getRetloginid() {return retloginid;}

    public void setRetloginid(String retloginid) {this.retloginid = retloginid;}

    public Boolean getArw() {return arw;}

    public void setArw(Boolean arw) {this.arw = arw;}

    public String getTitle() {return title;}
    public void setTitle(String title) {this.title = title;}

    public String getRet_uniqid() {return ret_uniqid;}

    public void setRet_uniqid(String ret_uniqid) {this.ret_uniqid = ret_uniqid;}

    /**
     * The ph field is read and written only through getMobile and setMobile, so no accessor
     * carries the field's own name.
     */
    public String getMobile() {return ph;}
        public void setMobile(String ph) {this.ph = ph;}

        public String getBal() {return bal;}
        public void setBal(String bal) {this.bal = bal;}

        public String getStat() {return stat;}
        public void setStat(String stat) {this.stat = stat;}

    public String getId() {return id;}

    public void setId(String id) {this.id = id;}


}
