package com.lanreria.sosapp.location;

public class Connection {

	/**
	 * A source of location fixes that can be started and stopped.
	 */
	public interface LocationConnection {
		void start();

		void stop();
	}
}
