/*
 * Declares a single-constant enum with no fields or methods.
 */
package fendebex.framework.enumtype;

public enum ShareType
{
	kShareTypeAll
}
