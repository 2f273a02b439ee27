package oracle.j2ee.ws.db.sql;

/**
 * Where the tokenizer's callers would have its errors reported; the token manager stops quietly
 * at an error instead, so nothing is written to it.
 */
public interface ErrorLog
{
}
