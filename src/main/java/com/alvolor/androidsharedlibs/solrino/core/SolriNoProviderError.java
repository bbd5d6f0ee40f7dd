/*
 * Enumerates the error values a provider can be reported with.
 */
package com.alvolor.androidsharedlibs.solrino.core;

public enum SolriNoProviderError {
    SolriNoProviderErrorUnset,
    SolriNoProviderErrorNotReadyToPresent,
    SolriNoProviderErrorInternal,
    SolriNoProviderErrorSkipped,
}
