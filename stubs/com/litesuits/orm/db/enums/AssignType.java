/*
 * Stand-in for the LiteOrm library, which no registry serves: only the parts this app calls.
 */
package com.litesuits.orm.db.enums;

/**
 * Who assigns a primary key. The app always sets its keys itself.
 */
public enum AssignType {
    BY_MYSELF
}
