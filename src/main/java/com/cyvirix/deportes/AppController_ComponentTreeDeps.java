/*
 * Declares an empty final class with no fields, methods or members.
 */
package com.cyvirix.deportes;

public final class AppController_ComponentTreeDeps {
}
