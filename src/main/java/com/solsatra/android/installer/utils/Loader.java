/*
 * Empty interface; SectionManager implements it without gaining any methods.
 */
package com.solsatra.android.installer.utils;

public interface Loader {
    
}
