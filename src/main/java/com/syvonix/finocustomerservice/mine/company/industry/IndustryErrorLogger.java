/*
 * Error consumer for loadIndustries in IndustryViewModel: it logs the throwable with the tag
 * "IndustryViewModel" and the message "industries". It does not itself post anything to any
 * LiveData.
 */
package com.syvonix.finocustomerservice.mine.company.industry;

import com.syvonix.finochat.utils.Log;

final class IndustryErrorLogger<T extends java.lang.Object> implements io.reactivex.functions.Consumer<java.lang.Throwable> {
    public static final com.syvonix.finocustomerservice.mine.company.industry.IndustryErrorLogger instance = new IndustryErrorLogger<>();
    
    @java.lang.Override()
    public final void accept(java.lang.Throwable it) {
        Log.Companion companion = Log.Companion;
        companion.e("IndustryViewModel", "industries", it);
    }
    
    IndustryErrorLogger() {
        super();
    }
}
