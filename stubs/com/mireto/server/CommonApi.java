/*
 * Stand-in for the app's backend (see EduDispatcher): the paths of registration, password reset, activation, payment, class choice, points.
 */
package com.mireto.server;

import okhttp3.mockwebserver.MockResponse;

class CommonApi implements EduDispatcher.Api {

    @Override
    public MockResponse answer(EduDispatcher d, EduDispatcher.Req r) {
        switch (r.path) {
            default:
                return null;
        }
    }
}
