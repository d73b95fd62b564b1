/*
 * LoadContext with no members of its own, passed by Workout to loadBeat.
 */
package com.ellaro.autofugue.engine;

import unnamed.LoadContext;

final class SilentCallback implements LoadContext {
}
