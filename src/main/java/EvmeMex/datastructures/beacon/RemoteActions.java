/*
 * Pairs a remote command type with the response status it received. The no-argument constructor
 * leaves both null, and the fields are public as well as reachable through the getters and
 * setters.
 */
package EvmeMex.datastructures.beacon;

import EvmeMex.networking.external.CommandType;
import EvmeMex.networking.external.ResponseStatus;

public class RemoteActions {
    public RemoteActions() { }

    public RemoteActions(CommandType action, ResponseStatus response) {
        this.action = action;
        this.response = response;
    }

    public CommandType action;
    public ResponseStatus response;

    public CommandType getAction() { return action; }

    public void setAction(CommandType action) { this.action = action; }

    public ResponseStatus getResponse() { return response; }

    public void setResponse(ResponseStatus response) { this.response = response; }
}
