<dt allowedCountries="us,uk,ca" dummyUrl="http://portal.example/web/dynamicTrailer/trailers/t1/02000.m2t" speedUrl="http://portal.example/web/dynamicTrailer/speed.m2t">1</dt>
