package app.core

/**
 * Base of the app's components.
 */
abstract class Component
