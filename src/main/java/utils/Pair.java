/*
 * Holds two values fixed at construction and compares pairs part by part, with a hash code built
 * from the same parts so pairs work as map keys.
 */
package utils;

import java.util.Objects;

/*
* An immutable pair of values; equal pairs have equal parts.
*/
public class Pair<L, R> {
	
	private final L left;
	private final R right;
	
	public Pair(L _left, R _right) {
		left = _left;
		right = _right;
	}
	
	// Getters
	public L getLeft() { return left; }
	public R getRight() { return right; }
	
	@Override
	public boolean equals(Object other) {
		// A null argument fails this test, and type arguments are not checked.
		if (!(other instanceof Pair)) {
			return false;
		}
		Pair<?, ?> pair = (Pair<?, ?>) other;
		return Objects.equals(left, pair.left) && Objects.equals(right, pair.right);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(left, right);
	}
}
