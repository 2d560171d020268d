package app.customtabs.callback;

import b.c.b.a_2.a_3;

/**
 * Must supply a fresh builder for each launch. The launcher's default returns a new a_3.
 */
public interface CustomTabBuilderProvider {
    a_3 createBuilder();
}
