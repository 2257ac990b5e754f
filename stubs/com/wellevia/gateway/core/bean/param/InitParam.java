// Stand-in for the payment gateway SDK's channel init parameters (the channels read none).
package com.wellevia.gateway.core.bean.param;

public class InitParam {
}
