/*
 * Parses the forcingMappingTicket object from the reply body stored on the error;
 * AddMappingWithTicketRequest sends its idPCode, forcingMappingKey and accessToken back.
 */
package com.pridalio.android.gamebase.auth.mapping.data;

import com.pridalio.android.gamebase.auth.AuthErrors;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

import org.json.JSONObject;

/**
 * Given with the "already mapped to another user" error (code 3302): it lets the game map the IdP
 * to the current user anyway, or log in as the user that holds it.
 */
public class ForcingMappingTicket extends ValueObject {

    public String idPCode;
    /**
     * The Gamebase access token of the user that holds the IdP.
     */
    public String accessToken;
    /**
     * Sent back unchanged as forcingMappingKey in a forced mapping request.
     */
    public String forcingMappingKey;

    /**
     * Null when the error carries no ticket.
     */
    public static ForcingMappingTicket from(GamebaseException exception) {
        // A null exception, a missing body, bad JSON and a missing key all end in null through
        // getResponseObject.
        JSONObject ticket = AuthErrors.getResponseObject(exception, "forcingMappingTicket");
        return ticket == null ? null : ValueObject.fromJson(ticket.toString(), ForcingMappingTicket.class);
    }
}
