/*
 * Names three I/O states: reading, writing and closed.
 */
package com.ellaro.autofugue.engine;

enum IoMode {
READING, WRITING, CLOSED
}
