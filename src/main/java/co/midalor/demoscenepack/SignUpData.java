/*
 * Empty data holder passed to sign-up listeners.
 */
package co.midalor.demoscenepack;

public class SignUpData {
}
