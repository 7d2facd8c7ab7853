/*
 * Pairs a string with an int. The constructor sets only the string, so the int stays 0 until
 * setLauncher_Category_iv is called. Both fields are package-private and can be reached directly
 * from this package.
 */
package com.lanraria.insmscollection.bean;

public class Category {

    String Launcher_Category_tv;
    int Launcher_Category_iv;

    public Category(String launcher_Category_tv){
        this.Launcher_Category_tv=launcher_Category_tv;
    }

    public int getLauncher_Category_iv() {
        return Launcher_Category_iv;
    }

    public void setLauncher_Category_iv(int launcher_Category_iv) {
        Launcher_Category_iv = launcher_Category_iv;
    }

    public String getLauncher_Category_tv() {
        return Launcher_Category_tv;
    }

    public void setLauncher_Category_tv(String launcher_Category_tv) {
        Launcher_Category_tv = launcher_Category_tv;
    }
}
