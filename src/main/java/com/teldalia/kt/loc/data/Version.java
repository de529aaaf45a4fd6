/*
 * Holds one version entry; code is a number, while name, force, prompt and uri are text.
 */
package com.teldalia.kt.loc.data;

/**
 * A published app version; force "2" means the update is forced.
 */
public class Version {
    public int code;
    public String name;
    public String force;
    public String prompt;
    public String uri;
}
