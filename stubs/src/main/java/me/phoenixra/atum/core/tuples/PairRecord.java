// Stand-in for AtumAPI, written from this project's callers; not the real library.
package me.phoenixra.atum.core.tuples;

public record PairRecord<F, S>(F first, S second) {
}
