/*
 * The source of the rows that a grouping item groups: list type 0 plain, 1 secure accounts.
 */
package vft.ui;

public interface ItemSource
{
}
