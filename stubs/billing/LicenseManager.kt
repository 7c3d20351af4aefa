// Stand-in for the store's billing and licence service, which is not available here: it answers
// unpaid (no subscription offer, nothing bought). Only a test's own call may set otherwise.
package billing

class LicenseManager {
    /**
     * True when purchases are made by subscription in the app rather than by the unlimited
     * edition in the store.
     */
    var isSubscriptionPowered = false
}
