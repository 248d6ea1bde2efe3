/*
 * Declares one no-argument close operation for types that can be shut.
 */
package co.brivalix.endcard;

public interface Closable
{
	void close();
}
