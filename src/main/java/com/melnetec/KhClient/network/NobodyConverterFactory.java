package com.melnetec.KhClient.network;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads a reply whose body is not used as a NoBodyResponseEntity; every other type goes on to
 * the next converter.
 */
public class NobodyConverterFactory extends Converter.Factory {

    public static NobodyConverterFactory create() {
        return new NobodyConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != NoBodyResponseEntity.class) {
            return null;
        }
        return new Converter<ResponseBody, NoBodyResponseEntity>() {
            @Override
            public NoBodyResponseEntity convert(ResponseBody value) {
                value.close();
                return new NoBodyResponseEntity();
            }
        };
    }
}
