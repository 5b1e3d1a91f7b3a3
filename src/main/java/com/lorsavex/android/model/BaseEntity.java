/*
 * Empty Serializable base that every entity model here extends.
 */
package com.lorsavex.android.model;

import java.io.Serializable;

public class BaseEntity implements Serializable {
}
