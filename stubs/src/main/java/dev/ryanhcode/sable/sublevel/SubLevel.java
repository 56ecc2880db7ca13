// Stand-in for the diagram mod's library sub-level, the structure a diagram shows.
package dev.ryanhcode.sable.sublevel;

public class SubLevel {
}
