/*
 * Creates a StringBuffer and a Hashtable and keeps neither.
 */
package sk.minotra;

import java.util.Hashtable;

final class Startup {

    Startup() {
        new StringBuffer();
        new Hashtable();
    }
}
