/*
 * Empty Plugin subclass shared as a common base by Button and ImageButton.
 */
package com.evrafen.parents.plugins;

public class ButtonBase extends Plugin{
}
