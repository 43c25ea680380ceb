package com.quaberix.uvapay;

public class Signup extends BaseActivity {
}
