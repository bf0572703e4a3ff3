package ir.brabetix.madyar.Entities;

/**
 * The answer type MadyarAPI.userPassChecker names. No code calls that endpoint or reads a field,
 * so it holds none.
 */
public class UserPassData {
}
