package cz.syvonex.avedroid.services;

import com.thin.downloadmanager.DefaultRetryPolicy;

/**
 * Download retry policy with no per-attempt time limit; the other two arguments go unchanged to
 * the base policy.
 */
public class InfiniteTimeOutRetryPolicy extends DefaultRetryPolicy
{
    public InfiniteTimeOutRetryPolicy()
    {
        // a zero timeout means no timeout at all
        super(0, 1, 1.0F);
    }
}
