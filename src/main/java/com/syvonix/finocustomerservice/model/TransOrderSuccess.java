/*
 * Field-less marker class; an instance carries no data beyond its type.
 */
package com.syvonix.finocustomerservice.model;

public final class TransOrderSuccess {
}
