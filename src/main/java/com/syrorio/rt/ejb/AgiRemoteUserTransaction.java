package com.syrorio.rt.ejb;

import java.rmi.Remote;

/**
 * The server's user transaction, as AgInitCtx narrows it when a name resolves to the server's
 * user transaction.
 */
public interface AgiRemoteUserTransaction extends Remote
{
}
