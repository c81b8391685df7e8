package kd.bd.master.validator;

import kd.bos.entity.validate.AbstractValidator;

public class VariantMaterialSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        throw new UnsupportedOperationException("not written yet");
    }
}
