/*
 * Plain holder for a user's numeric id and token; toString prints both, with the id in quotes.
 */
package cn.lorriren.domain.user.model;

public class User {
    public long id;

    public String token;

    @Override
    public String toString() {
        return "User{" +
                "id='" + id + '\'' +
                ", token=" + token +
                '}';
    }
}
