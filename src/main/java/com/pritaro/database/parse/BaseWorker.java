package com.pritaro.database.parse;

/**
 * Common base of the Parse workers, whose API is all static.
 */
public abstract class BaseWorker {
}
