/*
 * Search filter choices: everything, arcane only, or normal only.
 */
package net.brisavia.codemon;

public enum SearchMode
{
	All,
	ArcaneOnly,
	NormalOnly
}
