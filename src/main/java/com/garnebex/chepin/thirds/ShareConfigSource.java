/*
 * Empty type that load declares as its result; it adds no members.
 */
package com.garnebex.chepin.thirds;

public interface ShareConfigSource {
}
