package co.midalor.bigfishscenepack;

/**
 * What a Big Fish sign-up scene hands its listener with the result.
 */
public class BigFishSignUpData {
}
