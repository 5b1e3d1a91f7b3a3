/*
 * Empty Serializable base type, extended by Item for list entries.
 */
package com.lorsavex.android.item;

import java.io.Serializable;

public class BaseItem implements Serializable {

}
