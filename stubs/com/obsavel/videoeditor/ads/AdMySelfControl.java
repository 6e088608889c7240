// Stand-in for the self-promotion ad control: remembers the package of the promoted app
// clicked on the home screen.
package com.obsavel.videoeditor.ads;

public class AdMySelfControl {
    private static final AdMySelfControl instance = new AdMySelfControl();

    private String homeClickPackageName;

    public static AdMySelfControl getInstace() {
        return instance;
    }

    public void setHoemClickPackageName(String packageName) {
        homeClickPackageName = packageName;
    }
}
