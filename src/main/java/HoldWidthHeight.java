/**
 * Resolution of one parsed snapshot encoding, used as the sort key for the encodings list.
 */
final class HoldWidthHeight {

	public int width;

	public int height;

	/**
	 * Creates a width and height pair.
	 */
	public HoldWidthHeight(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
