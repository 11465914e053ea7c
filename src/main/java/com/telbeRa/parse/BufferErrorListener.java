package com.telbeRa.parse;

/**
 * Gathers the errors of one parse in buffer, a line each; subclasses say what end() does with
 * them.
 */
public abstract class BufferErrorListener implements JSONErrorListener {

	protected StringBuffer buffer = new StringBuffer();
	private String jsonType;

	@Override
	public void start(String jsonType) {
		this.jsonType = jsonType;
		// Clearing here means each parse's errors replace those of the previous parse.
		buffer.setLength(0);
	}

	@Override
	public void error(String errorMsg, int stackDepth) {
		// Each line reads like "Order (depth 2): msg"; before any start() the type prints as
		// "null".
		buffer.append(jsonType).append(" (depth ").append(stackDepth).append("): ").append(errorMsg).append('\n');
	}
}
