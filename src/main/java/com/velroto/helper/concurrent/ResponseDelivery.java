/*
 * Contract for passing a finished task and its Response to delivery.
 */
package com.velroto.helper.concurrent;

interface ResponseDelivery {
    void postResponse(Task<?> task, Response<?> response);
}
