/*
 * Error consumer that swallows any throwable. IndustryViewModel.saveCompany passes it as the final
 * error handler of its subscription, after its own onError step.
 */
package com.syvonix.finocustomerservice.mine.company.industry;

final class IgnoreErrorHandler<T extends java.lang.Object> implements io.reactivex.functions.Consumer<java.lang.Throwable> {
    public static final com.syvonix.finocustomerservice.mine.company.industry.IgnoreErrorHandler instance = new IgnoreErrorHandler<>();
    
    @java.lang.Override()
    public final void accept(java.lang.Throwable it) {
    }
    
    IgnoreErrorHandler() {
        super();
    }
}
