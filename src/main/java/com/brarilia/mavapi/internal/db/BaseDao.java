/*
 * Empty abstract class with no members, usable only as a common supertype.
 */
package com.brarilia.mavapi.internal.db;

public abstract class BaseDao {
}
