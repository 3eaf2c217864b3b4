/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.github.mitetra.deepunderworld.block;

public class RandomBLock {
}
