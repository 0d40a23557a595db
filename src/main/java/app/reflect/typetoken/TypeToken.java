/*
 * Wraps a reflection Type in Gson's canonical form, caching its raw class and hash. Equality uses
 * Gson's type comparison, so equivalent Type objects give equal tokens.
 */
package app.reflect.typetoken;

import java.lang.reflect.Type;

import com.google.gson.internal.$Gson$Types;

public final class TypeToken {
    public final Type type;
    public final Class rawType;
    public final int typeHash;

    public TypeToken(Type type) {
        // Throws NullPointerException for a null type.
        type.getClass();
        this.type = $Gson$Types.canonicalize(type);
        this.rawType = $Gson$Types.getRawType(this.type);
        this.typeHash = this.type.hashCode();
    }

    public final boolean equals(Object obj) {
        return obj instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken) obj).type);
    }

    public final int hashCode() {
        return this.typeHash;
    }

    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
