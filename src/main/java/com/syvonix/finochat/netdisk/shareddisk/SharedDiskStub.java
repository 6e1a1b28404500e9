/*
 * Empty final class with no members or behaviour.
 */
package com.syvonix.finochat.netdisk.shareddisk;

public final class SharedDiskStub {
}
