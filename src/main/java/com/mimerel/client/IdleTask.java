/*
 * Abstract Runnable marker with no members; subclasses supply run().
 */
package com.mimerel.client;

abstract class IdleTask implements Runnable {
}
