/*
 * Reply whose data Gson reads as a single QuitChallengeResultData object.
 */
package com.belbeza.yaya.bean;

public class QuitChallengResultDataBean extends ResponseBean<QuitChallengeResultData> {
}
