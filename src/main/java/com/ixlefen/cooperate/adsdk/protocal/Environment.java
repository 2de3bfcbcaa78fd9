/*
 * Holds one mutable global environment number, 1 by default, with three checks that compare it
 * against 1, 2 and 3.
 */
package com.ixlefen.cooperate.adsdk.protocal;

public class Environment {

    public static int environment = 1;

    public static boolean isEnvironmentThree() {
        return 3 == environment;
    }

    public static boolean isEnvironmentOne() {
        return 1 == environment;
    }

    public static boolean isEnvironmentTwo() {
        return 2 == environment;
    }
}
